package alvonix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * ActionListener for the cancel button of the color dialog. Closes the dialog
 * without reporting a color.
 */
final class CancelListener implements ActionListener {

  private ColorChooserDialog dialog;

  CancelListener(ColorChooserDialog colorDialog) {
    dialog = colorDialog;
  }

  @Override
  public final void actionPerformed(ActionEvent event) {
    // Disposes the dialog without calling colorCallback, so no color is reported.
    dialog.dispose();
  }
}
