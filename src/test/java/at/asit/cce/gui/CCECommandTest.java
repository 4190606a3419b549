/*
 * Runs the CCECommand tool end to end. setUp builds a fresh home on disk with the configuration, a
 * software key store holding the key of Me, the writable recipient store with nested groups and
 * the read-only XML store Extern, so each JVM started by cliWith reads the same state. Each test
 * makes containers with container(), runs the tool through cli or cliWith, which fail on a nonzero
 * exit code, and then checks either the recipient set by decrypting with recipients() or that a
 * file was left alone by comparing state() before and after. The static maps of keys and
 * certificates are shared by all tests, and one test adds a Card entry to them.
 */
package at.asit.cce.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.Security;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

import at.asit.cce.TestSupport;
import at.asit.cce.api.certstore.CertificateStoreProperties;
import at.asit.cce.api.certstore.RWCertStore;
import at.asit.cce.api.certstore.StandardCertificateStoreProperties;
import at.asit.cce.api.certstore.filters.AllCertificateFilter;
import at.asit.cce.api.certstore.xmldirectorycertstore.XMLCertificateStoreConfiguration;
import at.asit.cce.api.certstore.xmldirectorycertstore.XMLDirectoryROCertificateStore;
import at.asit.cce.api.certstore.xmldirectorycertstore.XMLDirectoryRWCertificateStore;
import at.asit.cce.api.encryption.EncryptionContainer;
import at.asit.cce.api.encryption.smimecontainer.SmimeContainer;
import at.asit.cce.api.location.FileLocation;
import at.asit.cce.api.provider.KeyDerivationOnCardSecurityProvider;
import at.asit.cce.api.securitydevice.ISecurityDevice;
import at.asit.cce.api.securitydevice.handler.StandardSecurityDeviceHandler;
import at.asit.cce.api.securitydevice.software.CCEKeyAndCertificate;
import at.asit.cce.api.securitydevice.software.SimpleSecurityDevice;
import at.asit.cce.api.securitydevice.software.SoftwareKeyStore;
import at.asit.cce.gui.configuration.CCECertificateManagerConfig;
import at.asit.cce.gui.configuration.CCEConfig;
import at.asit.cce.gui.configuration.CCEMainConfig;
import at.asit.cce.gui.configuration.CCESecurityDeviceManagerConfig;
import at.asit.cce.gui.installation.CCEInstaller;
import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.utils.CCEUtils;
import iaik.cms.SecurityProvider;
import iaik.security.ecc.provider.ECCProvider;
import iaik.security.provider.IAIK;
import iaik.x509.X509Certificate;

/**
 * The command-line tool CCECommand run as the README runs it, each time in a JVM of its own, on
 * containers made by the program for the key in the software key store "My Keys". "My Recipients"
 * holds Alice (root), Bob (group Team), Dave (Team/Sub) and Carol (Teamwork, no child of Team); the
 * read-only store "Extern" holds Carol.
 */
public class CCECommandTest {

	/**
	 * Password of the software key store "My Keys", set in setUp by initSoftwareKeyStore and
	 * passed to the tool as --swpin.
	 */
	static final String PIN = "secret1";

	static File home;

	/**
	 * Directory under home where container() writes the test containers, subpaths included.
	 */
	static File work;

	/**
	 * Certificates keyed by friendly name; setUp fills both maps and container() and properties()
	 * look names up here, so a name missing from them gives a null certificate.
	 */
	static final Map<String, X509Certificate> certificates = new HashMap<String, X509Certificate>();

	static final Map<String, KeyPair> keys = new HashMap<String, KeyPair>();

	@BeforeClass
	public static void setUp() throws Exception {
		home = TestSupport.freshHome();
		work = new File(home, "work");
		work.mkdirs();
		// Every person gets a fresh RSA key pair and a certificate for it; Me is the key owner,
		// the other four are recipients.
		for (String name : new String[] { "Me", "Alice", "Bob", "Carol", "Dave" }) {
			keys.put(name, TestSupport.rsaKeys());
			certificates.put(name, new X509Certificate(TestSupport.certificate(name, keys.get(name)).getEncoded()));
		}

		// the start CCECommand.main makes
		Security.insertProviderAt(new IAIK(), 1);
		Security.insertProviderAt(new ECCProvider(), 2);
		SecurityProvider.setSecurityProvider(new KeyDerivationOnCardSecurityProvider());
		// The base directory is set before loadConfiguration, so the load and all later
		// configurations use home/.CCE2.
		CCEMainConfig mainConfig = new CCEMainConfig("config");
		CCEConfig.CCEMAINCONFIG = mainConfig;
		File base = new File(home, ".CCE2");
		mainConfig.setBaseDirectory(base);
		mainConfig.loadConfiguration();
		// Installer steps run in this order, after the main configuration is loaded and set on
		// CCEConfig.
		CCEInstaller installer = new CCEInstaller();
		installer.initBasicConfiguration();
		installer.doInstall();
		installer.doFurtherInits();
		// Both manager configurations share the same base directory and are attached to the main
		// configuration; security devices are loaded only after the device configuration is
		// attached.
		CCECertificateManagerConfig certificateConfig = new CCECertificateManagerConfig(
				"at.asit.securitymanager.view.ccecertificatemanager");
		certificateConfig.setBaseDirectory(base);
		certificateConfig.loadConfiguration();
		mainConfig.setCceCertificateManagerConfig(certificateConfig);
		CCESecurityDeviceManagerConfig deviceConfig = new CCESecurityDeviceManagerConfig(
				"at.asit.securitymanager.view.ccesecuritydevicemanager");
		deviceConfig.setBaseDirectory(base);
		deviceConfig.loadConfiguration();
		mainConfig.setCceSecurityDeviceManagerConfig(deviceConfig);
		deviceConfig.loadSecurityDevices();

		// the key of "Me" in "My Keys", as the initialise and add-key handlers put it there
		for (ISecurityDevice device : deviceConfig.getSecurityDevices()) {
			// Every SoftwareKeyStore among the devices is initialised with PIN and gets the key of
			// Me named "Me"; the commit lets later runs of the tool, which load the store
			// themselves, use it.
			if (device instanceof SoftwareKeyStore) {
				SoftwareKeyStore keyStore = (SoftwareKeyStore) device;
				keyStore.initSoftwareKeyStore(PIN.toCharArray());
				CCEKeyAndCertificate key = new CCEKeyAndCertificate(keys.get("Me").getPrivate(),
						new X509Certificate[] { certificates.get("Me") });
				key.setFriendlyName("Me");
				keyStore.addKey(key);
				keyStore.commit();
			}
		}

		// The first writable store is "My Recipients"; groups are added before certificates are
		// put into them, and Team/Sub is a child of Team.
		RWCertStore recipients = certificateConfig.getRWCertificateManagers().get(0);
		recipients.getConfiguration().addGroup("Team");
		recipients.getConfiguration().addGroup("Team/Sub");
		recipients.addCertificate(certificates.get("Alice"), properties("/", "Alice"));
		recipients.addCertificate(certificates.get("Bob"), properties("Team", "Bob"));
		recipients.addCertificate(certificates.get("Dave"), properties("Team/Sub", "Dave"));
		// Teamwork only shares the prefix "Team", so the group tests can show it is not taken as a
		// child of Team.
		recipients.getConfiguration().addGroup("Teamwork");
		recipients.addCertificate(certificates.get("Carol"), properties("Teamwork", "Carol"));
		recipients.commit();

		// The Extern content is built in a writable store with Carol under Team (not Teamwork as
		// in "My Recipients") and written to extern.xml.
		XMLDirectoryRWCertificateStore externContent = new XMLDirectoryRWCertificateStore();
		externContent.setConfiguration(new XMLCertificateStoreConfiguration());
		externContent.getConfiguration().addGroup("Team");
		externContent.addCertificate(certificates.get("Carol"), properties("Team", "Carol"));
		File externFile = new File(home, "extern.xml");
		try (FileOutputStream out = new FileOutputStream(externFile)) {
			externContent.writeCertificateStore(out);
		}
		// A read-only store over extern.xml, named "Extern" and put into the local category, is
		// registered and must be accepted.
		XMLDirectoryROCertificateStore extern = new XMLDirectoryROCertificateStore();
		XMLCertificateStoreConfiguration externConfiguration = new XMLCertificateStoreConfiguration();
		extern.setConfiguration(externConfiguration);
		externConfiguration.setFriendlyName("Extern");
		externConfiguration.setCategory(mainConfig.getLocalCategory());
		FileLocation location = new FileLocation();
		location.setFile(externFile);
		externConfiguration.setBaseLocation(location);
		assertTrue(certificateConfig.addCertificateStore(extern, false));
	}

	/**
	 * Properties of a store entry: the certificate of that name in the given group, with the
	 * friendly name set for that group.
	 */
	static CertificateStoreProperties properties(String group, String name) {
		CertificateStoreProperties properties = new StandardCertificateStoreProperties(certificates.get(name), group);
		properties.setFriendlyName(name, group);
		return properties;
	}

	/**
	 * A container made as the encrypt path writes one, with recipients given as "group:name",
	 * written to work/fileName.
	 */
	static File container(String fileName, String... recipients) throws Exception {
		EncryptionContainer container = CCEUtils.createNewContainer();
		XMLDirectoryRWCertificateStore store = container.getEncryptionParameters().getMemoryCertificateStore();
		for (String recipient : recipients) {
			// Split at the first colon: "Team/Sub:Dave" gives group "Team/Sub" and name "Dave",
			// and the group is added to the store before the certificate.
			String group = recipient.substring(0, recipient.indexOf(':'));
			String name = recipient.substring(recipient.indexOf(':') + 1);
			store.getConfiguration().addGroup(group);
			store.addCertificate(certificates.get(name), properties(group, name));
		}
		// The content is the file name itself, so each container differs.
		container.addContentPart("/content.txt", new ByteArrayInputStream(fileName.getBytes(StandardCharsets.UTF_8)));
		StandardSecurityDeviceHandler handler = new StandardSecurityDeviceHandler();
		handler.addSecurityDevice(new SimpleSecurityDevice(null, null));
		container.setSecurityDeviceHandler(handler);
		File file = new File(work, fileName);
		// Parent directories are made so names such as "tree/sub/B.Cce" can be written.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			container.writeTo(out);
		}
		// older than the run, so a rewrite shows in the modification time
		file.setLastModified(System.currentTimeMillis() - 60000);
		return file;
	}

	/**
	 * The recipients of a container as "group:name", read from its certificate store once it is
	 * decrypted with the key of one of them; the container has one recipient info per certificate.
	 */
	static TreeSet<String> recipients(File file) throws Exception {
		// Decrypts the file with a device for every known key pair, so whichever recipient is in
		// the container can open it; the store is read only after decrypt.
		SmimeContainer container = new SmimeContainer();
		try (FileInputStream in = new FileInputStream(file)) {
			container.readFrom(in);
		}
		StandardSecurityDeviceHandler handler = new StandardSecurityDeviceHandler();
		for (String name : keys.keySet()) {
			handler.addSecurityDevice(new SimpleSecurityDevice(keys.get(name).getPrivate(), certificates.get(name)));
		}
		container.setSecurityDeviceHandler(handler);
		container.decrypt();
		XMLDirectoryRWCertificateStore store = container.getEncryptionParameters().getMemoryCertificateStore();
		TreeSet<String> names = new TreeSet<String>();
		// A certificate in several groups yields one "group:name" entry per group.
		for (X509Certificate certificate : store.getCertificates(new AllCertificateFilter())) {
			CertificateStoreProperties properties = store.getCertificateProperties(certificate);
			for (String group : properties.getAllGroups()) {
				names.add(group + ":" + properties.getFriendlyName(group));
			}
		}
		// The number of certificates must match the number of recipient infos, so a store that
		// lists a recipient the file was not encrypted for fails here.
		assertEquals(store.getCertificates(new AllCertificateFilter()).size(),
				container.getEncryptionParameters().getRecipientInfo().size());
		return names;
	}

	/**
	 * Sets compare without regard to order.
	 */
	static TreeSet<String> set(String... names) {
		return new TreeSet<String>(Arrays.asList(names));
	}

	/** Content and time of a file, to show that it was left alone. */
	static String state(File file) throws Exception {
		// Modification time plus bytes; since container() backdates files by a minute, a rewrite
		// shows in the time even if the bytes came out the same.
		return file.lastModified() + " " + Arrays.toString(Files.readAllBytes(file.toPath()));
	}

	/**
	 * No console input and no extra system properties.
	 */
	static String cli(String... args) throws Exception {
		return cliWith(null, null, args);
	}

	/** The tool as the README runs it; its output without ANSI codes. */
	static String cliWith(String input, List<String> properties, String... args) throws Exception {
		TestSupport.Result result = TestSupport.run(home, input, properties, CCECommand.class, args);
		String output = result.output.replaceAll("\u001B\\[[0-9;]*[A-Za-z]", "");
		// Exit code 0 is required even for runs whose operations fail; the output is the assertion
		// message.
		assertEquals(output, 0, result.exitCode);
		return output;
	}

	static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void helpWithoutArgumentsOrWithHelpAfterOtherOptions() throws Exception {
		// With no arguments the tool prints its help and not the CCECommand_17 text.
		String output = cli();
		assertTrue(output, output.contains(Messages.DisplayHelpOperation_0));
		assertTrue(output, output.contains(Messages.DisplayHelpOperation_24));
		assertFalse(output, output.contains(Messages.CCECommand_17));

		// options before --help stay in force
		File file = container("help.cce", "/:Me");
		output = cli("--file", file.getPath(), "--addfkn", "Alice", "--swpin", PIN, "--help");
		assertTrue(output, output.contains(Messages.DisplayHelpOperation_0));
		// Alice was added although --help came last.
		assertEquals(set("/:Me", "/:Alice"), recipients(file));
	}

	@Test
	public void certsListsGroupsAndNamesOfTheStore() throws Exception {
		String output = cli("--certs");
		assertTrue(output, output.contains(Messages.DisplayCertificatesOperation_1 + Messages.CCECertificateManagerConfig_0));
		assertTrue(output, output.contains("\n/\n    Alice\nTeam\n    Bob\nTeam/Sub\n    Dave\n"));
		assertFalse(output, output.contains(Messages.CCECommand_17));

		output = cli("--certs", "--certstore", "Extern");
		assertTrue(output, output.contains(Messages.DisplayCertificatesOperation_1 + "Extern"));
		assertTrue(output, output.contains("\nTeam\n    Carol\n"));
		assertFalse(output, output.contains("Alice"));
	}

	@Test
	public void addfknAddsRecipientsToEachFile() throws Exception {
		// The second container already holds Team:Bob, so adding "Team/Bob" (group and name)
		// leaves one Bob; both files count, giving [2/2].
		File one = container("addfkn1.cce", "/:Me");
		File two = container("addfkn2.cce", "/:Me", "Team:Bob");
		String output = cli("--file", one.getPath(), two.getPath(), "--addfkn", "Alice", "Team/Bob", "--swpin", PIN);
		assertEquals(set("/:Me", "/:Alice", "Team:Bob"), recipients(one));
		assertEquals(set("/:Me", "/:Alice", "Team:Bob"), recipients(two));
		assertTrue(output, output.contains(Messages.CCECommand_18 + "[2/2]"));
		// the rewritten containers went through temporary files, which are gone
		for (File left : new File(home, ".CCE2").listFiles()) {
			assertFalse(left.getName(), left.getName().endsWith(".tmp"));
		}

		// an unknown friendly name leaves the file alone
		String before = state(one);
		// An unknown friendly name fails the file: [0/1], and its time and bytes stay the same.
		output = cli("--file", one.getPath(), "--addfkn", "Nobody", "--swpin", PIN);
		assertTrue(output, output.contains(Messages.AddFriendlyName_2 + " [Nobody]"));
		assertTrue(output, output.contains(Messages.CertificateStore_1 + "Nobody " + Messages.CCECommandOperationStatus_3));
		assertTrue(output, output.contains(Messages.CCECommand_18 + "[0/1]"));
		assertEquals(before, state(one));
	}

	@Test
	public void addgroupAddsTheGroupWithOrWithoutChildren() throws Exception {
		File one = container("addgroup1.cce", "/:Me");
		File two = container("addgroup2.cce", "/:Me");
		// Team brings in its child Team/Sub (Dave) but not Teamwork (Carol).
		cli("--file", one.getPath(), "--addgroup", "Team", "--swpin", PIN);
		// without Carol of the sibling group Teamwork
		assertEquals(set("/:Me", "Team:Bob", "Team/Sub:Dave"), recipients(one));
		// With --exclude-children only the members of Team itself are added.
		cli("--file", two.getPath(), "--addgroup", "Team", "--exclude-children", "--swpin", PIN);
		assertEquals(set("/:Me", "Team:Bob"), recipients(two));

		String before = state(two);
		// A missing group is reported with RemoveGroup_0, even when adding, and the file is not
		// touched.
		String output = cli("--file", two.getPath(), "--addgroup", "Nope", "--swpin", PIN);
		assertTrue(output, output.contains(Messages.RemoveGroup_0 + " [Nope]"));
		assertEquals(before, state(two));
	}

	@Test
	public void rmfknRemovesRecipientsFromTheContainer() throws Exception {
		File all = container("rmfkn1.cce", "/:Me", "/:Alice", "Team:Bob");
		File withoutAlice = container("rmfkn2.cce", "/:Me", "Team:Bob");
		File noneLeft = container("rmfkn3.cce", "/:Me", "/:Alice");
		String withoutAliceBefore = state(withoutAlice);
		String noneLeftBefore = state(noneLeft);
		// One --rmfkn list for three files: "all" loses Alice and Me; "withoutAlice" has no Alice,
		// so it is left whole even though Me could be removed; "noneLeft" would lose every
		// recipient.
		String output = cli("--file", all.getPath(), withoutAlice.getPath(), noneLeft.getPath(), "--rmfkn", "Alice", "Me",
				"--swpin", PIN);
		assertEquals(set("Team:Bob"), recipients(all));
		// a name not in the container
		assertTrue(output, output.contains(Messages.AddFriendlyName_0 + " [Alice]"));
		assertEquals(withoutAliceBefore, state(withoutAlice));
		// no recipient would be left
		assertTrue(output, output.contains(Messages.UpdateContainerOperation_1));
		assertEquals(noneLeftBefore, state(noneLeft));
	}

	@Test
	public void rmgroupRemovesTheGroupWithOrWithoutChildren() throws Exception {
		File one = container("rmgroup1.cce", "/:Me", "Team:Bob", "Team/Sub:Dave", "Sales:Alice", "Teamwork:Carol");
		File withoutSales = container("rmgroup2.cce", "/:Me", "Team:Bob");
		String before = state(withoutSales);
		// Team goes with its child Team/Sub and Sales with Alice; the second file lacks Sales, so
		// it fails as a whole.
		String output = cli("--file", one.getPath(), withoutSales.getPath(), "--rmgroup", "Team", "Sales", "--swpin", PIN);
		// Teamwork is no child of Team
		assertEquals(set("/:Me", "Teamwork:Carol"), recipients(one));
		// one group missing: nothing is removed
		assertTrue(output, output.contains(Messages.RemoveGroup_0 + " [Sales]"));
		assertEquals(before, state(withoutSales));

		File two = container("rmgroup3.cce", "/:Me", "Team:Bob", "Team/Sub:Dave");
		// With --exclude-children Dave in Team/Sub stays.
		cli("--file", two.getPath(), "--rmgroup", "Team", "--exclude-children", "--swpin", PIN);
		assertEquals(set("/:Me", "Team/Sub:Dave"), recipients(two));
	}

	@Test
	public void replaceKeysReplacesAllRecipients() throws Exception {
		File file = container("replace.cce", "/:Me", "Team:Bob");
		// --replace-keys drops every recipient, Me included, and keeps only those added in the
		// same run.
		cli("--file", file.getPath(), "--replace-keys", "--addfkn", "Alice", "--swpin", PIN);
		assertEquals(set("/:Alice"), recipients(file));

		File other = container("replace2.cce", "/:Me", "Team:Bob");
		String before = state(other);
		// Replacing with a group that does not exist would leave no recipient, so the file is left
		// alone.
		String output = cli("--file", other.getPath(), "--replace-keys", "--addgroup", "Nope", "--swpin", PIN);
		assertTrue(output, output.contains(Messages.UpdateContainerOperation_1));
		assertEquals(before, state(other));
	}

	@Test
	public void certstorePicksTheSourceStore() throws Exception {
		File file = container("certstore.cce", "/:Me");
		// "Team/Carol" is looked up in Extern, where Carol is under Team, so she enters the
		// container as Team:Carol.
		cli("--file", file.getPath(), "--certstore", "Extern", "--addfkn", "Team/Carol", "--swpin", PIN);
		assertEquals(set("/:Me", "Team:Carol"), recipients(file));

		// unknown or missing name: the default store
		String output = cli("--file", file.getPath(), "--certstore", "Nope", "--certstore", "--addfkn", "Team/Bob",
				"--swpin", PIN);
		assertTrue(output, output.contains(Messages.CCECommand_14));
		assertTrue(output, output.contains(Messages.CommandProcessor_2));
		assertEquals(set("/:Me", "Team:Carol", "Team:Bob"), recipients(file));
	}

	@Test
	public void filesAreGivenByListOrFoundRecursivelyByMask() throws Exception {
		// "listed" is given under --file and again under --recursive but counts once; the mask
		// '*.CCE' matches a.cce and B.Cce whatever their case, and skips the hidden directory and
		// d.txt, giving [3/3]; the missing file is reported.
		File listed = container("files/listed.cce", "/:Me");
		File found = container("tree/a.cce", "/:Me");
		File deeper = container("tree/sub/B.Cce", "/:Me");
		File hidden = container("tree/.hidden/c.cce", "/:Me");
		File other = container("tree/d.txt", "/:Me");
		String hiddenBefore = state(hidden);
		String otherBefore = state(other);
		File missing = new File(work, "files/missing.cce");
		String output = cli("--file", listed.getPath(), missing.getPath(), "--recursive", listed.getPath(),
				new File(work, "tree").getPath(), "'*.CCE'", "--addfkn", "Alice", "--swpin", PIN);
		assertTrue(output, output.contains(Messages.CommandProcessor_0 + missing.getAbsolutePath()));
		assertTrue(output, output.contains(Messages.CommandProcessor_10));
		assertTrue(output, output.contains(Messages.CCECommand_18 + "[3/3]"));
		for (File file : new File[] { listed, found, deeper }) {
			assertEquals(set("/:Me", "/:Alice"), recipients(file));
		}
		assertEquals(hiddenBefore, state(hidden));
		assertEquals(otherBefore, state(other));

		// a directory after --file is not understood: nothing is done
		output = cli("--file", new File(work, "tree").getPath(), "--rmfkn", "Alice", "--swpin", PIN);
		assertTrue(output, output.contains(Messages.CCECommand_3 + " [" + new File(work, "tree").getPath() + " ]"));
		assertEquals(set("/:Me", "/:Alice"), recipients(found));
	}

	@Test
	public void pinsAndPinpadSetting() throws Exception {
		// a wrong --swpin for the software key store, --scpin for the key on the (stand-in) card
		KeyPair cardKeys = TestSupport.rsaKeys();
		// A PKCS#12 card file with PIN 4711; its key goes into the maps so recipients() can
		// decrypt containers made for it.
		java.security.cert.X509Certificate cardCertificate = TestSupport.certificate("Card", cardKeys);
		File card = TestSupport.pkcs12(new File(home, "card.p12"), "4711", cardKeys, cardCertificate);
		keys.put("Card", cardKeys);
		certificates.put("Card", new X509Certificate(cardCertificate.getEncoded()));
		File onCard = container("pin1.cce", "/:Card");
		File inKeyStore = container("pin2.cce", "/:Me");
		String before = state(inKeyStore);
		// The card file and its PIN reach the tool's JVM as system properties; --scpin 4711 is
		// right, --swpin is wrong, so only the card's container is changed.
		String output = cliWith(null, Arrays.asList("smcc.softcard.file=" + card.getPath(), "smcc.softcard.pin=4711"),
				"--file", onCard.getPath(), inKeyStore.getPath(), "--addfkn", "Alice", "--scpin", "4711", "--swpin", "wrong",
				"--disable-pinpad");
		assertEquals(set("/:Card", "/:Alice"), recipients(onCard));
		assertTrue(output, output.contains(Messages.UpdateContainerOperation_3));
		assertEquals(before, state(inKeyStore));
		assertTrue(output, output.contains(Messages.CCECommand_21));
		// A configuration loaded afresh from disk shows that --disable-pinpad was saved by the
		// tool's own JVM.
		CCEMainConfig saved = new CCEMainConfig("config");
		saved.setBaseDirectory(new File(home, ".CCE2"));
		saved.loadConfiguration();
		assertFalse(saved.getDirectInput());

		// without --swpin the password is asked for on the console
		output = cliWith(PIN + "\n", null, "--file", inKeyStore.getPath(), "--addfkn", "Alice", "--enable-pinpad");
		assertTrue(output, output.contains(Messages.JfacePassPhraseDialog_1));
		assertTrue(output, output.contains(Messages.CCECommand_20));
		assertEquals(set("/:Me", "/:Alice"), recipients(inKeyStore));
		saved.loadConfiguration();
		assertTrue(saved.getDirectInput());
	}

	@Test
	public void logCsvAndVerbosity() throws Exception {
		File withAlice = container("log1.cce", "/:Me", "/:Alice");
		File withoutAlice = container("log2.cce", "/:Me");
		// Log and CSV files the tool writes under home/.CCE2/logs.
		File log = new File(home, ".CCE2/logs/cce_cmd.log");
		File csv = new File(home, ".CCE2/logs/cce_cmd.csv");
		// With verbosity error the CCECommand_18 summary is hidden but the failure still shows;
		// without --log no log file is written, and the CSV gets only the successful file.
		String output = cli("--file", withAlice.getPath(), withoutAlice.getPath(), "--rmfkn", "Alice", "--swpin", PIN,
				"--verbosity", "error");
		assertFalse(output, output.contains(Messages.CCECommand_18));
		assertTrue(output, output.contains(Messages.AddFriendlyName_0 + " [Alice]"));
		assertFalse(log.exists());
		// success rows always, failure rows only with --csvresults
		assertTrue(read(csv), read(csv).contains(withAlice.getAbsolutePath()));
		assertFalse(read(csv), read(csv).contains(withoutAlice.getAbsolutePath()));

		// Verbose output, the log and --csvresults: the failed file's CSV row holds its quoted
		// path, then ";", then the quoted message.
		output = cli("--file", withoutAlice.getPath(), "--addfkn", "Alice", "Nobody", "--swpin", PIN, "--log",
				"--csvresults", "--verbosity", "verbose");
		assertTrue(output, output.contains(Messages.CommandProcessor_4));
		assertTrue(read(log), read(log).contains(Messages.AddFriendlyName_2 + " [Nobody]"));
		assertTrue(read(log), read(log).contains(Messages.CCECommand_18 + "[0/1]"));
		assertTrue(read(csv), read(csv).contains(withoutAlice.getAbsolutePath() + "\";\"" + Messages.AddFriendlyName_2
				+ " [Nobody]"));
	}
}
