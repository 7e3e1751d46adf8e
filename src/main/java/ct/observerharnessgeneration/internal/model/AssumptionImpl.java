/*
 * An assumption is a specification artifact marked with the Assumption type; it adds no state,
 * reusing the stored id, name, overflow flag and pattern.
 */
package ct.observerharnessgeneration.internal.model;

import ct.observerharnessgeneration.internal.model.FormalSpecification.Assumption;
import ct.universal.pattern.model.UniversalPattern;

public class AssumptionImpl extends SpecificationArtifactImpl implements Assumption {
    public AssumptionImpl(String id, String name, boolean acceptOverflow, UniversalPattern pattern) {
        super(id, name, acceptOverflow, pattern);
    }
}
