/*
 * Stores the fields that requirements and assumptions share: an id, a name, an overflow flag and a
 * universal pattern. All of them are set once in the constructor and returned unchanged by the
 * accessors.
 */
package ct.observerharnessgeneration.internal.model;

import ct.observerharnessgeneration.internal.model.FormalSpecification.SpecificationArtifact;
import ct.universal.pattern.model.UniversalPattern;

/**
 * Defines no equals or hashCode, so the sets and maps in this model compare artifacts by object
 * identity.
 */
public class SpecificationArtifactImpl implements SpecificationArtifact {

    private String uid;
    private String name;
    private boolean acceptOverflow;
    private UniversalPattern pattern;


    public SpecificationArtifactImpl(String uid, String name, boolean acceptOverflow, UniversalPattern pattern){
        this.uid = uid;
        this.name = name;
        this.acceptOverflow = acceptOverflow;
        this.pattern = pattern;
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public String uid() {
        return uid;
    }

    @Override
    public boolean acceptOverflow() {
        return acceptOverflow;
    }

    @Override
    public UniversalPattern pattern() {
        return pattern;
    }
}
