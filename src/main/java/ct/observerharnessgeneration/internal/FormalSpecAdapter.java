/*
 * Converts the input Spec into a formal specification model over the given scope. It creates one
 * requirement object per spec requirement, in list order. Assumptions are shared across
 * requirements by name.
 */
package ct.observerharnessgeneration.internal;

import ct.observerharnessgeneration.Spec;
import ct.observerharnessgeneration.internal.model.AssumptionImpl;
import ct.observerharnessgeneration.internal.model.FormalRequirementImpl;
import ct.observerharnessgeneration.internal.model.FormalSpecificationImpl;
import ct.universal.pattern.Scope;

import java.util.HashSet;
import java.util.Set;

public class FormalSpecAdapter {

    public FormalSpecificationImpl adapt(Spec inputSpec, Scope scope) {
        FormalSpecificationImpl spec = new FormalSpecificationImpl(scope);

        // Assumptions already created during this call, so later requirements reuse the same
        // object for the same name.
        Set<AssumptionImpl> assumptions = new HashSet<>();
        for (Spec.SpecFormalRequirement specFreq : inputSpec.formalRequirements()) {
            FormalRequirementImpl freq = new FormalRequirementImpl(specFreq.id(), specFreq.name(), specFreq.isAcceptOverflow(), specFreq.pattern());

            for (Spec.SpecAssumption assumption : specFreq.assumptions()) {

                // Matching is by name only. If two requirements name the same assumption with
                // different ids, patterns or overflow flags, the first one seen is kept for both.
                // This is a linear scan per assumption.
                AssumptionImpl ass = assumptions.stream()
                        .filter(a -> a.name().equals(assumption.name()))
                        .findAny()
                        .orElse(new AssumptionImpl(assumption.id(), assumption.name(), assumption.isAcceptOverflow(), assumption.pattern()));
                // Adding an instance that is already in the set leaves the set unchanged.
                assumptions.add(ass);

                freq.addAssumption(ass);
            }

            spec.addFormalRequirement(freq);
        }

        return spec;
    }
}
