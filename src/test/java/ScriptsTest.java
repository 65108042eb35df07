/*
 * Tests four install4j scripts against the real xdg-utils and gsettings, in a temporary install
 * folder whose name contains a space. The condition tests build a context through
 * Installer.context and evaluate one script directly. The action tests run Installer.main in
 * install or uninstall mode. The install test also resets the Unity systray-whitelist key before
 * it runs.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The four scripts, called as the installer stand-in joins them, with the real xdg-utils and gsettings. */
class ScriptsTest {

  /**
   * Start menu entries are looked up here; if XDG_DATA_HOME is unset, this resolves to a relative
   * applications folder.
   */
  static final File menu = new File(System.getenv("XDG_DATA_HOME"), "applications");

  @TempDir
  File temp;

  File dir;

  @BeforeEach
  void installFolderWithSpace() {
    // The space checks that the launcher path is quoted in the Exec line.
    dir = new File(temp, "my game");
  }

  Object condition(com.install4j.runtime.installer.helper.Script script, boolean unattended, String... variables)
      throws Exception {
    Properties properties = new Properties();
    // The variables are name, value pairs, so an odd count throws ArrayIndexOutOfBoundsException.
    for (int i = 0; i < variables.length; i += 2) {
      properties.setProperty(variables[i], variables[i + 1]);
    }
    return script.evaluate(Installer.context(dir, properties, unattended), null, null);
  }

  void main(String mode) throws Exception {
    Installer.main(new String[] {mode, dir.getPath()});
  }

  File desktopFile() {
    File[] files = new File(dir, ".install4j").listFiles((parent, name) -> name.endsWith(".desktop"));
    // listFiles gives null when .install4j does not exist, so both a missing folder and an empty
    // match give null.
    return files == null || files.length == 0 ? null : files[0];
  }

  static String whitelist(String verb) throws Exception {
    Process process = new ProcessBuilder("gsettings", verb, "com.canonical.Unity.Panel", "systray-whitelist")
        .redirectErrorStream(true).start();
    // Standard error is merged in, so gsettings failures show up in the assertion message.
    String output = new String(process.getInputStream().readAllBytes()).trim();
    assertEquals(0, process.waitFor(), output);
    return output;
  }

  @Test
  void conditionOneIsTrueOnlyWithoutResponseFile() throws Exception {
    assertEquals(true, condition(new I4jScript_Internal_1(), false));
    assertEquals(false, condition(new I4jScript_Internal_1(), false, "sys.responseFile", "answers.varfile"));
  }

  @Test
  void conditionThreeIsTrueOnlyForLauncherActionInteractively() throws Exception {
    assertEquals(true, condition(new I4jScript_Internal_3(), false, "executeLauncherAction", "true"));
    assertEquals(false, condition(new I4jScript_Internal_3(), true, "executeLauncherAction", "true"));
    assertEquals(false, condition(new I4jScript_Internal_3(), false));
  }

  @Test
  void installActionRegistersMenuEntryAndWhitelistsLauncherOnce() throws Exception {
    whitelist("reset");
    String defaults = whitelist("get");
    main("install");
    String desktop = Files.readString(desktopFile().toPath());
    assertTrue(desktop.contains("\nExec=\"" + dir.getPath() + "/"), desktop);
    assertTrue(desktop.contains("\nIcon=" + dir.getPath() + "/.install4j/"), desktop);
    assertTrue(new File(menu, desktopFile().getName()).isFile());

    String list = whitelist("get");
    // The list may change only after main returns, so this polls every 100 ms for up to 10
    // seconds.
    for (long end = System.currentTimeMillis() + 10_000; list.equals(defaults) && System.currentTimeMillis() < end; ) {
      Thread.sleep(100);
      list = whitelist("get");
    }
    // Defaults of ['a', 'b'] with the closing bracket dropped must be followed by ", '", as in
    // ['a', 'b', 'x'].
    assertTrue(list.startsWith(defaults.substring(0, defaults.length() - 1) + ", '"), list);
    // Two commas more than one item: ['a', 'b'] splits into 2 parts and must become 3.
    assertEquals(defaults.split(",").length + 1, list.split(",").length, list);

    // The list is set only by a script that the action writes into .install4j and starts.
    for (File file : new File(dir, ".install4j").listFiles((parent, name) -> name.endsWith(".sh"))) {
      assertTrue(file.delete());
    }
    main("install");
    assertEquals(list, whitelist("get"));
    // A second install writes no new script, so only one entry remains in .install4j.
    assertEquals(1, new File(dir, ".install4j").list().length);
  }

  @Test
  void installActionStopsWhenDesktopFileCannotBeCreated() throws Exception {
    main("install");
    File desktopFile = desktopFile();
    File entry = new File(menu, desktopFile.getName());
    main("uninstall");
    // A folder at the desktop file's path makes writing that file fail.
    assertTrue(new File(desktopFile, "in the way").mkdirs());
    main("install");
    assertFalse(entry.exists());
  }

  @Test
  void uninstallActionRemovesMenuEntryAndDesktopFile() throws Exception {
    // Uninstall in a folder that was never installed must not create .install4j.
    main("uninstall");
    assertFalse(new File(dir, ".install4j").exists());

    main("install");
    File desktopFile = desktopFile();
    main("uninstall");
    assertFalse(desktopFile.exists());
    assertFalse(new File(menu, desktopFile.getName()).exists());
  }
}
