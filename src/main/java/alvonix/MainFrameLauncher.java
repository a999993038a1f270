package alvonix;

/**
 * Creates and shows an instance of {@link MainFrame}.
 */
final class MainFrameLauncher implements Runnable {

  /**
   * The frame is built only when run is called, on the caller's thread.
   */
  public final void run() {
    new MainFrame().setVisible(true);
  }
}
