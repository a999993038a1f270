/*
 * Calls frame.updatePreview for each item state change, whether selected or deselected, without
 * looking at the event.
 */
package alvonix;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ItalicListener implements ItemListener {

  private MainFrame frame;

  ItalicListener(MainFrame mainFrame) {
    frame = mainFrame;
  }

  public final void itemStateChanged(ItemEvent event) {
    frame.updatePreview();
  }
}
