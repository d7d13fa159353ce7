package com.talmetix.android.adobe.shared.digitaleditions.annotations;

import com.talmetix.android.adobe.shared.digitaleditions.annotations.metadata.Annotation;
import com.talmetix.android.adobe.shared.digitaleditions.annotations.metadata.Publication;

import java.util.List;

/**
 * AnnotationsParser and AnnotationsSerializer work on metadata.AnnotationSet, not on this class.
 */
@SuppressWarnings("all")
public class AnnotationSet {

    public Publication publication;
    public List<Annotation> annotations;

    public AnnotationSet() {
    }
}
