import com.install4j.api.Util;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.runtime.installer.helper.Script;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Registers a menu entry via xdg-desktop-menu and adds 'UpLauncher' to the Unity systray
 * whitelist; each failure stops the rest silently or with a message.
 */
public class I4jScript_Internal_2 extends Script {

  public I4jScript_Internal_2() {
  }

  private void eval(InstallerContext context, InstallerScreen screen) throws Exception {

	String installPathStr = context.getInstallationDirectory ().getPath ();

	// The .install4j folder holds both the .desktop file and the icon the entry points to, so it
	// is created first.
	File installpathDotDir = new File (installPathStr+"/.install4j");
	installpathDotDir.mkdirs ();
	
	Runtime rt = Runtime.getRuntime ();

	// Writing shortcut .desktop for menu
	String desktopShortcutContent = new String (
		"#!/usr/bin/env xdg-open\n"
		+"[Desktop Entry]\n"
		+"Type=Application\n"
		+"Name=Wakfu\n"
		+"Exec=\""+installPathStr+"/UpLauncher\"\n"
		+"Categories=Game;RolePlaying\n"
		+"Icon="+installPathStr+"/.install4j/Wakfu.png\n");

	File desktopShortcutFile = new File(installpathDotDir, "/ankama-wakfu.desktop");
	// Delete before createNewFile, since createNewFile returns false for an existing file and
	// would abort here.
	if (desktopShortcutFile.exists ())
		desktopShortcutFile.delete ();
	if (!desktopShortcutFile.createNewFile()) {
		Util.showMessage ("Error creating desktop file");
	    return;
	}
	
	FileOutputStream dkShortcutOutFile = new FileOutputStream(desktopShortcutFile);
	if (!desktopShortcutFile.exists ()) {
		Util.showMessage ("Error writing desktop file");
	    return;
	}
	dkShortcutOutFile.write(desktopShortcutContent.getBytes());
	dkShortcutOutFile.close();

	// The menu entry refers to the file path, so the content must be written before this call.
	Process p = rt.exec (new String[] {"xdg-desktop-menu", "install", desktopShortcutFile.getName ()}, null, installpathDotDir);
	p.waitFor ();

	// Add UpLauncher Icon to system tray

	// First, we need to get the apps actually whitelisted
	String listStr = new String ();
	try {
	
		Process gsettingsProcess = rt.exec ("gsettings get com.canonical.Unity.Panel systray-whitelist");

		// A nonzero gsettings exit, for example when the Unity schema is absent, skips the systray
		// step without a message.
		if (gsettingsProcess.waitFor() != 0) {
			return;
		}
		BufferedReader gsettingsReturnReader = new BufferedReader(new InputStreamReader(gsettingsProcess.getInputStream()));
		String line = new String ();
		while ((line = gsettingsReturnReader.readLine ()) != null) {
	        	listStr += line ;
	    }

	} catch (SecurityException ex) {
	    return;
	} catch (IOException ex) {
	    return;
	}
	catch (NullPointerException ex) {
	    return;
	}
	catch (IllegalArgumentException ex) {
	    return;
	}

	// Then, we create and add uplauncher to the list
	ArrayList<String> wakfuSystrayWhitelist = new ArrayList<String> ();
	
	// gsettings prints a list like ['a', 'b']; stripping brackets and splitting on commas gives
	// quoted, trimmed names, so the check compares with the quotes included.
	listStr = listStr.replace ("[", "");
	listStr = listStr.replace ("]", "");
	StringTokenizer listStrTokenizer = new StringTokenizer(listStr, ",");
	
	while (listStrTokenizer.hasMoreTokens()) {
		String token = listStrTokenizer.nextToken ();
		wakfuSystrayWhitelist.add (token.trim ());
	}
	// Returning here keeps repeated installs from adding a duplicate entry.
	if (wakfuSystrayWhitelist.contains ("'UpLauncher'"))
		return;
	
	wakfuSystrayWhitelist.add ( new String ("'UpLauncher'") );
	
	// Then, we're writing this as a string to a .sh file and executing it
	String systrayUpdateShScript = new String (
		"#!/bin/sh\n"
		+"gsettings set com.canonical.Unity.Panel systray-whitelist \""+wakfuSystrayWhitelist.toString ()+"\";\n"
	);
	
	File wakfuSystrayScriptFile = new File(installpathDotDir, "/uplauncher-systray.sh");
	if (wakfuSystrayScriptFile.exists ())
		wakfuSystrayScriptFile.delete ();

	// Create that file
	if (!wakfuSystrayScriptFile.createNewFile()) {
		// Stop here if the systray script file couldn't be created
		Util.showMessage ("Error creating systray file");
	    return;
	}
	
	FileOutputStream systrayShScriptOutFile = new FileOutputStream(wakfuSystrayScriptFile);
	if (!wakfuSystrayScriptFile.exists ()) {
		// Stop here if the systray script file couldn't be written
		Util.showMessage ("Error writing systray file");
	    return;
	}
	systrayShScriptOutFile.write(systrayUpdateShScript.getBytes ());
	systrayShScriptOutFile.close();

	// The script process is not waited for; p is the earlier menu install process
	rt.exec (new String[] {"sh", wakfuSystrayScriptFile.getPath ()});
	p.waitFor ();
  }

  protected Object evaluate(Object[] args) throws Exception {
    eval((InstallerContext)args[0], (InstallerScreen)args[1]);
    return null;
  }

}
