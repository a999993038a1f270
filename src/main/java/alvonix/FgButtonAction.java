/*
 * Hands each click to the static MainFrame.chooseForeground with the frame given at construction;
 * the event is unused.
 */
package alvonix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FgButtonAction implements ActionListener {

  private MainFrame frame;

  FgButtonAction(MainFrame mainFrame) {
    frame = mainFrame;
  }

  @Override
  public final void actionPerformed(ActionEvent event) {
    MainFrame.chooseForeground(frame);
  }
}
