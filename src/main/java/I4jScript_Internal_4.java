/*
 * Uninstall script that unregisters the menu entry in .install4j/ankama-wakfu.desktop under the
 * installation directory, then deletes that file; evaluate casts its two arguments, calls eval and
 * returns null.
 */
import com.install4j.api.context.UninstallerContext;
import com.install4j.api.screens.UninstallerScreen;
import com.install4j.runtime.installer.helper.Script;

import java.io.File;

public class I4jScript_Internal_4 extends Script {

  public I4jScript_Internal_4() {
  }

  private void eval(UninstallerContext context, UninstallerScreen screen) throws Exception {
    String installPathStr = context.getInstallationDirectory().getPath();
    File desktopShortcutFile = new File(installPathStr + "/.install4j/ankama-wakfu.desktop");
    // If the file is missing there is nothing to unregister, so xdg-desktop-menu is never run.
    if (!desktopShortcutFile.exists()) {
    	return;
    }
    Runtime rt = Runtime.getRuntime();
    // The command runs in the .install4j folder so the bare file name resolves there, and the file
    // is deleted only after waitFor returns.
    Process p = rt.exec(new String[] {"xdg-desktop-menu", "uninstall", desktopShortcutFile.getName()}, null, desktopShortcutFile.getParentFile());
    p.waitFor();
    desktopShortcutFile.delete();
  }

  protected Object evaluate(Object[] args) throws Exception {
    eval((UninstallerContext)args[0], (UninstallerScreen)args[1]);
    return null;
  }

}
