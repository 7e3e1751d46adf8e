/*
 * Holds one formal requirement: its own pattern data plus the assumptions it depends on, one
 * observer for the requirement itself and one observer per assumption. Callers fill it in after
 * construction through addAssumption, setUPObserver and addAssumptionObserver. Until they do,
 * upObserver returns null and the assumption lookups find nothing.
 */
package ct.observerharnessgeneration.internal.model;

import ct.observerharnessgeneration.internal.model.FormalSpecification.Assumption;
import ct.observerharnessgeneration.internal.model.FormalSpecification.FormalRequirement;
import ct.universal.pattern.model.UniversalPattern;
import ct.universal.pattern.observergeneration.UpObserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormalRequirementImpl extends SpecificationArtifactImpl implements FormalRequirement {
    private List<Assumption> assumptions;
    private UpObserver upObserver;
    /**
     * Keyed by the assumption object; lookups use its equals and hashCode, which for
     * AssumptionImpl come from Object, so only the same instance matches.
     */
    private Map<Assumption, UpObserver> assumptionObservers;

    public FormalRequirementImpl(String id, String name, boolean acceptOverflow, UniversalPattern pattern) {
        super(id, name, acceptOverflow, pattern);
        assumptions = new ArrayList<>();
        assumptionObservers = new HashMap<>();
    }

    @Override
    public Collection<Assumption> assumptions() {
        // Returns the live list, so later additions show through and duplicates are kept.
        return assumptions;
    }

    public void addAssumption(Assumption assumption) {
        assumptions.add(assumption);
    }

    @Override
    public UpObserver upObserver() {
        return upObserver;
    }

    @Override
    public Collection<UpObserver> assumptionObservers() {
        // A view of the map's values in hash order, not in the order the observers were added.
        return assumptionObservers.values();
    }

    @Override
    public UpObserver assumptionObserver(Assumption assumption) {
        // Yields null when no observer was registered for this assumption.
        return assumptionObservers.get(assumption);
    }

    public void setUPObserver(UpObserver upObserver) {
        this.upObserver = upObserver;
    }

    public void addAssumptionObserver(Assumption assumption, UpObserver upObserver) {
        // Registering a second observer for the same assumption replaces the first.
        assumptionObservers.put(assumption, upObserver);
    }
}
