/*
 * Declares the read-only view of a formal specification: a scope, a goal-reached-depth observer,
 * the formal requirements, the assumptions they use and extra assumption observers. Requirements
 * and assumptions share the SpecificationArtifact fields, and a requirement also exposes its own
 * observer and one observer per assumption.
 */
package ct.observerharnessgeneration.internal.model;

import ct.observer.GoalReachedDepthObserver;
import ct.observer.Observer;
import ct.universal.pattern.Scope;
import ct.universal.pattern.model.UniversalPattern;
import ct.universal.pattern.observergeneration.UpObserver;

import java.util.Collection;

public interface FormalSpecification {
    GoalReachedDepthObserver goalReachedDepthObserver();
    Collection<FormalRequirement> formalRequirements();
    Collection<Assumption> assumptions();
    Collection<? extends Observer> additionalAssumptionObservers();
    Scope scope();

    interface SpecificationArtifact {
        String name();
        String uid();
        boolean acceptOverflow();
        UniversalPattern pattern();
    }

    interface FormalRequirement extends SpecificationArtifact {
        Collection<Assumption> assumptions();
        UpObserver upObserver();
        Collection<UpObserver> assumptionObservers();
        /**
         * Returns the observer tied to one of this requirement's assumptions.
         */
        UpObserver assumptionObserver(Assumption assumption);
    }

    interface Assumption extends SpecificationArtifact {
    }
}
