package eu.belmetia.soapgui.ui;

/**
 * Wird benutzt um die Enablement der Aktionen zu ueberpruefen
 */
public interface ActionChecker {

	/**
	 * Called after a widget has been hidden so that actions can be re-enabled or disabled to match
	 * the new state.
	 */
	public void checkActions();

	public String[] getNotVisibleOptionals();
}
