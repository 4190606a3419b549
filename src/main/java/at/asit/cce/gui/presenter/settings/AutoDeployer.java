package at.asit.cce.gui.presenter.settings;

import at.asit.cce.util.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.log4j.Logger;

/**
 * extracts profiles
 */
public class AutoDeployer
{
	Logger logger = Logger.getLogger(this.getClass().getName());

	/**
	 * Extracts contents of profile.
	 * @param extractProfileTo The directory where the profile contents should be extracted.
	 * @param profile The profile to extract
	 * @return Number of imported items.
	 * @throws IOException The profile cannot be read or an entry cannot be written.
	 */
	public static int extractProfile(File extractProfileTo, File profile) throws IOException
	{
		// Counts every accepted entry, directories included. Any exception ends extraction and
		// is thrown on, so zero means that nothing matched.
		int importCounter = 0;
		try(FileInputStream fis = new FileInputStream(profile);
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis)))
		{
			ZipEntry ze = null;

			// Only entries under revocation/, keystores/ or certstores/, plus the four named root
			// files, are extracted. All other entries are skipped.
			while((ze = zis.getNextEntry()) != null)
			{
				String name = ze.getName();
				boolean doImport = false;
				// is sub dir and child of wanted files
				if(name.startsWith("revocation/"))
					doImport = true;

				if(name.startsWith("keystores/"))
					doImport = true;

				// is sub dir and child of wanted files
				if(name.startsWith("certstores/"))
					doImport = true;

				// is a configuration file at the archive root
				if("at.asit.securitymanager.view.ccecertificatemanager.xml".equals(name))
					doImport = true;

				// is a configuration file at the archive root
				if("at.asit.securitymanager.view.ccesearch.xml".equals(name))
					doImport = true;

				// is a configuration file at the archive root
				if("at.asit.securitymanager.view.ccesecuritydevicemanager.xml".equals(name))
					doImport = true;

				// is a configuration file at the archive root
				if("config.xml".equals(name))
					doImport = true;

				if(doImport)
				{
					File newFile = new File(extractProfileTo, name);
					// skip entries that would end up outside of the target directory
					if(!newFile.getCanonicalPath().startsWith(extractProfileTo.getCanonicalPath() + File.separator))
						continue;

					importCounter++;
					if(ze.isDirectory())
					{
						newFile.mkdirs();
						continue;
					}

					if(!newFile.getParentFile().exists())
					{
						newFile.getParentFile().mkdirs();
					}

					// An existing file at the target path is removed first, so the entry replaces
					// it rather than adding to it.
					newFile.delete();
					try(BufferedOutputStream bOut = new BufferedOutputStream(new FileOutputStream(newFile)))
					{
						// Copies just the current entry, because ZipInputStream reports end of data at
						// each entry boundary.
						Utils.dumpInputOutputStream(zis, bOut);
						bOut.flush();
					}
				}
			}

			return importCounter;
		}
		catch(IOException e)
		{
			throw new IOException("Profile extraction stopped after " + importCounter + " entries", e);
		}
	}
}
