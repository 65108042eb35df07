// Stand-in for the install4j installer and uninstaller, which an install4j compiler (not served
// here) would build: it gives the scripts a context and calls them as the installer does.
//   install DIR [-q] [-varfile FILE] [-Vname=value]...   conditions 1 and 3, then action 2
//   uninstall DIR                                        action 4
import com.install4j.api.context.Context;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UninstallerContext;
import com.install4j.runtime.installer.helper.InstallerUtil;
import com.install4j.runtime.installer.helper.Script;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.lang.reflect.Proxy;
import java.util.Properties;

public class Installer {

  public static void main(String[] args) throws Exception {
    File installationDirectory = new File(args[1]).getAbsoluteFile();
    Properties variables = new Properties();
    boolean unattended = false;
    for (int i = 2; i < args.length; i++) {
      if (args[i].equals("-q")) {
        unattended = true;
      } else if (args[i].equals("-varfile")) {
        File responseFile = new File(args[++i]);
        try (Reader reader = new FileReader(responseFile)) {
          variables.load(reader);
        }
        variables.setProperty("sys.responseFile", responseFile.getPath());
      } else if (args[i].startsWith("-V") && args[i].contains("=")) {
        int equals = args[i].indexOf('=');
        variables.setProperty(args[i].substring(2, equals), args[i].substring(equals + 1));
      } else {
        throw new IllegalArgumentException("Unknown option: " + args[i]);
      }
    }
    // As an installer started in console mode has it: Util.showMessage prints instead of a dialog.
    InstallerUtil.setConsole(true);
    Context context = context(installationDirectory, variables, unattended);
    Script[] scripts = args[0].equals("install")
        ? new Script[] {new I4jScript_Internal_1(), new I4jScript_Internal_3(), new I4jScript_Internal_2()}
        : new Script[] {new I4jScript_Internal_4()};
    for (Script script : scripts) {
      System.out.println(script.getClass().getName() + ": " + script.evaluate(context, null, null));
    }
  }

  /** A context that answers only what the scripts call. */
  static Context context(File installationDirectory, Properties variables, boolean unattended) {
    return (Context)Proxy.newProxyInstance(Installer.class.getClassLoader(),
        new Class<?>[] {InstallerContext.class, UninstallerContext.class},
        (proxy, method, methodArgs) -> switch (method.getName()) {
          case "getInstallationDirectory" -> installationDirectory;
          case "getVariable" -> variables.getProperty((String)methodArgs[0]);
          case "getBooleanVariable" -> Boolean.parseBoolean(variables.getProperty((String)methodArgs[0]));
          case "isUnattended" -> unattended;
          // Any other context method throws in this stub, unlike install4j, whose installer
          // context answers it.
          default -> throw new UnsupportedOperationException(method.getName());
        });
  }

}
