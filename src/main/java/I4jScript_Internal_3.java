/*
 * Condition script: evaluate casts args[0] and args[1] to context and action, calls eval, and
 * boxes the boolean result through PrimitiveWrapper.
 */
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_3 extends Script {

  public I4jScript_Internal_3() {
  }

  private boolean eval(InstallerContext context, InstallAction action) throws Exception {

    // The result is true only when executeLauncherAction is set and the run is attended, so
    // unattended runs always give false.
    if (context.getBooleanVariable("executeLauncherAction") && !context.isUnattended()) {
      return true;
    }
    return false;
  }

  protected Object evaluate(Object[] args) throws Exception {
    return PrimitiveWrapper.wrap(eval((InstallerContext)args[0], (InstallAction)args[1]));
  }

}
