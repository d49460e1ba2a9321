package sarj;

import javax.swing.JButton;

/**
 * A button that shows its name and runs its script file when clicked. The name is kept as the
 * component name too, so getName() gives the label that the panel saves and removes by.
 */
public class ScriptButton extends JButton {

	private static final long serialVersionUID = 5947847346149275958L;

	private String scriptFile;

	public ScriptButton(String name, String scriptFile) {
		super(name);
		this.setName(name);
		this.scriptFile = scriptFile;
	}

	public String getScriptFile() {
		return this.scriptFile;
	}

	public void setScriptFile(String scriptFile) {
		this.scriptFile = scriptFile;
	}
}
