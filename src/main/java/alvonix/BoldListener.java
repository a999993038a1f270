/*
 * Calls frame.updatePreview on every item state change, selection and deselection alike, without
 * reading the event.
 */
package alvonix;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class BoldListener implements ItemListener {

  private MainFrame frame;

  BoldListener(MainFrame mainFrame) {
    frame = mainFrame;
  }

  public final void itemStateChanged(ItemEvent event) {
    frame.updatePreview();
  }
}
