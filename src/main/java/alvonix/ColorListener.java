package alvonix;

import java.awt.Color;

/**
 * A very simple callback for choose color dialogs.
 */
public interface ColorListener {

    /**
     * Called with the colour the user picked in the dialog.
     */
    public void onColorChosen(Color c);

}
