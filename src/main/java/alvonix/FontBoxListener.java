/*
 * Calls frame.updatePreview on every item state change, both selection and deselection, and never
 * reads the event itself.
 */
package alvonix;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class FontBoxListener implements ItemListener {

  private MainFrame frame;

  FontBoxListener(MainFrame mainFrame) {
    frame = mainFrame;
  }

  public final void itemStateChanged(ItemEvent event) {
    this.frame.updatePreview();
  }

}
