/*
 * Calls frame.updatePreview whenever an item state change arrives, whether an item was selected or
 * deselected; the event is unused.
 */
package alvonix;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class CodePageListener implements ItemListener {

  private MainFrame frame;

  CodePageListener(MainFrame mainFrame) {
    frame = mainFrame;
  }

  public final void itemStateChanged(ItemEvent event) {
    frame.updatePreview();
  }
}
