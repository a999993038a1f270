/*
 * Hands each click to the static MainFrame.chooseBackground with the frame given at construction;
 * the event is unused.
 */
package alvonix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class BgButtonAction implements ActionListener { 

  private MainFrame frame;
 
  BgButtonAction(MainFrame mainFrame) {
    frame = mainFrame;
  }
 
  @Override
  public final void actionPerformed(ActionEvent event) {
    MainFrame.chooseBackground(frame);
  }
}
