/*
 * Condition script: evaluate casts args[0] and args[1] to context and action, runs eval, and boxes
 * its boolean through PrimitiveWrapper.
 */
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_1 extends Script {

  public I4jScript_Internal_1() {
  }

  private boolean eval(InstallerContext context, InstallAction action) throws Exception {
    // Any non-null value of sys.responseFile makes the condition false.
    if (context.getVariable("sys.responseFile") == null) {
      return true;
    }
    return false;
  }

  protected Object evaluate(Object[] args) throws Exception {
    return PrimitiveWrapper.wrap(eval((InstallerContext)args[0], (InstallAction)args[1]));
  }

}
