/*
 * Input contract for a harness build: a list of formal requirements, each with assumptions, all
 * carrying a pattern, name, id and overflow acceptance flag.
 */
package ct.observerharnessgeneration;

import ct.universal.pattern.model.UniversalPattern;

import java.util.List;

public interface Spec {

    interface SpecArtifact {
        UniversalPattern pattern();
        String name();
        String id();
        boolean isAcceptOverflow();
    }

    interface SpecFormalRequirement extends SpecArtifact {
        List<SpecAssumption> assumptions();
    }

    interface SpecAssumption extends SpecArtifact {
    }

    List<SpecFormalRequirement> formalRequirements();
}
