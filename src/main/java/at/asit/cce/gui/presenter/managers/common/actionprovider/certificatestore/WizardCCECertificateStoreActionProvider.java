/*
 * Uses only the base lists, all left empty, so this provider adds no actions.
 */
package at.asit.cce.gui.presenter.managers.common.actionprovider.certificatestore;

public class WizardCCECertificateStoreActionProvider extends
		BasicCertificateActionProvider
{

	@Override
	protected void defineActions()
	{
		super.defineActions();
	}

}
