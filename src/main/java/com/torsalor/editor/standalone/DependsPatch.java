package com.torsalor.editor.standalone;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Specify a message defining an obsolete work around that should be reviewed
 * and potentially removed.
 * The annotation is retained in source only.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface DependsPatch {
    /**
     * Describe what the obsolete work around consists of and how it can be
     * solved.
     */
    String[] value();
}
