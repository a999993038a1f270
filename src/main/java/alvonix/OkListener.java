/*
 * On OK, passes the chooser's current color to the dialog's callback, then disposes the dialog; it
 * reads the dialog's package-private fields directly.
 */
package alvonix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

 final class OkListener implements ActionListener {
 
   private ColorChooserDialog dialog;
 
   OkListener(ColorChooserDialog colorDialog) {
     dialog = colorDialog;
   }
 
   @Override
   public final void actionPerformed(ActionEvent event) {
     dialog.colorCallback.onColorChosen(dialog.colorChooser.getColor());
     dialog.dispose();
   }
 }
