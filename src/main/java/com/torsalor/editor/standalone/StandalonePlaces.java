/*
 * Tells the module system where its directories are: the user directory comes from the
 * vincaed.user.dir system property, and the cache directory is left to defaults.
 */
package com.torsalor.editor.standalone;

import java.io.File;

import org.openide.modules.Places;

public class StandalonePlaces extends Places{

    @Override
    protected File findCacheDirectory() {
        return null; //Using defaults
    }

    public static final String VINCAED_USER_DIR = "vincaed.user.dir";  //NOI18N

    @Override
    protected File findUserDirectory() {
        String dir = System.getProperty(VINCAED_USER_DIR);
        if (dir != null){
            return new File(dir);
        } else {
            return null;
        }
    }
}
