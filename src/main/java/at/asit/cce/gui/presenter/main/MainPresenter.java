/*
 * Turns clicks on the main menu links into navigation commands. The presenter holds an IDisplay
 * that must be a MainPresenter.Display. bind pulls the seven links and the details composite from
 * it and attaches one listener to each link. On selection, each listener wraps a new show-screen
 * command in a CommandEvent and publishes it on the static EventBus, so the presenter never opens
 * a screen itself.
 */
package at.asit.cce.gui.presenter.main;

import at.asit.cce.gui.controller.commands.ICommand;
import at.asit.cce.gui.controller.commands.gui.ShowCertificateManagementGUICommand;
import at.asit.cce.gui.controller.commands.gui.ShowConfigurationGUICommand;
import at.asit.cce.gui.controller.commands.gui.ShowEncryptDecryptGUICommand;
import at.asit.cce.gui.controller.commands.gui.ShowKeyManagementGUICommand;
import at.asit.cce.gui.controller.commands.gui.ShowLDAPServersGUICommand;
import at.asit.cce.gui.controller.commands.gui.ShowPKIGUICommand;
import at.asit.cce.gui.controller.commands.gui.ShowRecipientStoresConfigCommand;
import at.asit.cce.gui.controller.events.CommandEvent;
import at.asit.cce.gui.controller.events.EventBus;
import at.asit.cce.gui.presenter.common.BasicPresenter;
import at.asit.cce.gui.presenter.common.IDisplay;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

/**
 * Main Screen presenter
 * Launches other views...
 */
public class MainPresenter extends BasicPresenter {

    /**
     * This is the contract the view must meet: one Link for each menu entry, plus the area kept
     * for details. bind calls every getter once, so none of them may return null at that point.
     */
    public interface Display extends IDisplay{

        public Link getEncryptDecryptLink();
        public Link getCertificateManagementLink();
        public Link getKeyManagementLink();
        public Link getConfigurationLink();
        public Link getLDAPServersLink();
        public Link getPKILink();
        public Link getRecipentStoresConfigLink();

        public Composite getDetailsComposite();
    }

    /**
     * Holds the view's details composite as read in bind; it stays null until bind has run.
     */
    protected Composite detailsComposite;

    /**
     * The display is handed to BasicPresenter. bind later casts it to Display, so a view that does
     * not implement that interface fails with a ClassCastException whenever bind runs.
     */
    public MainPresenter(IDisplay display) {
        super(display);
    }

    @Override
    protected void bind() {
        // The links are read into locals before any listener is added. With MainView, each getter
        // returns null unless init has already built the widgets, and a null link would throw on
        // addSelectionListener below.
        Link link1 = ((Display)display).getEncryptDecryptLink();
        Link link2 = ((Display)display).getCertificateManagementLink();
        Link link3 = ((Display)display).getKeyManagementLink();
        Link link4 = ((Display)display).getConfigurationLink();
        Link link5 = ((Display)display).getLDAPServersLink();
        Link link6 = ((Display)display).getPKILink();
        Link link7 = ((Display)display).getRecipentStoresConfigLink();
        this.detailsComposite = ((Display)display).getDetailsComposite();

        // Every listener follows the same pattern: each click creates a fresh command and
        // CommandEvent, so no state is shared between clicks or between links. Only widgetSelected
        // publishes; widgetDefaultSelected does nothing.
        link1.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
                ICommand command = new ShowEncryptDecryptGUICommand();
                CommandEvent commandEvent = new CommandEvent();
                // The event carries only the command, which is set directly on its public field
                // before publishing.
                commandEvent.command = command;
                EventBus.publishEvent(commandEvent);
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        link2.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
                ICommand command = new ShowCertificateManagementGUICommand();
                CommandEvent commandEvent = new CommandEvent();
                commandEvent.command = command;
                EventBus.publishEvent(commandEvent);
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        link3.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
                ICommand command = new ShowKeyManagementGUICommand();
                CommandEvent commandEvent = new CommandEvent();
                commandEvent.command = command;
                EventBus.publishEvent(commandEvent);
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        link4.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
                ICommand command = new ShowConfigurationGUICommand();
                CommandEvent commandEvent = new CommandEvent();
                commandEvent.command = command;
                EventBus.publishEvent(commandEvent);
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        link5.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
                ICommand command = new ShowLDAPServersGUICommand();
                CommandEvent commandEvent = new CommandEvent();
                commandEvent.command = command;
                EventBus.publishEvent(commandEvent);
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        link6.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
                ICommand command = new ShowPKIGUICommand();
                CommandEvent commandEvent = new CommandEvent();
                commandEvent.command = command;
                EventBus.publishEvent(commandEvent);
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        // To add a menu entry, extend Display with a getter, build the link in the view, and add a
        // listener here that follows the same pattern.
        link7.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                ICommand command = new ShowRecipientStoresConfigCommand();
                CommandEvent commandEvent = new CommandEvent();
                commandEvent.command = command;
                EventBus.publishEvent(commandEvent);
            }
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

    }

    /**
     * Asks the view again on each call instead of reading detailsComposite, so it works even
     * before bind has run, as long as the view has been initialised.
     */
    public Composite getDetailsArea() {
        return ((Display)display).getDetailsComposite();
    }

	@Override
	public void cleanUpGUI() {
		
		
	}
}
