package com.torsalor.editor.standalone.api.actions;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JComponent;

public class ActionUtils {

    /**
     * Gets the toggle rectangular selection action of the given target component
     *
     * @param target the target component. It can be <code>null</code>.
     * @return the action or <code>null</code> if <code>target</code> is
     * <code>null</code> or it has no corresponding action
     */
    public static Action getToggleRectangularSelectionAction(JComponent target) {
        // Stays null when the target is null, has no action map, or the map holds nothing under
        // the key.
        Action action = null;
        if (target != null) {
            ActionMap am;
            if ((am = target.getActionMap()) != null) {
                action = am.get(getToggleRectangularSelectionActionMapKey());
            }
        }
        return action;
    }


    /**
     * Gets the key for retrieving the Toggle rectangular selection action
     * from the action map of the associated component
     *
     * @return The map key.
     */
    public static Object getToggleRectangularSelectionActionMapKey() {
        // Lookups depend on this exact key, so changing it makes
        // getToggleRectangularSelectionAction return null for actions bound under the old key.
        return "toggle-rectangular-selection";
    }
}
