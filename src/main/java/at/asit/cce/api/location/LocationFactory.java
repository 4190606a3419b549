package at.asit.cce.api.location;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.Logger;

/**
 * this class is responsible to provide a proper instance of {@link ILocation},
 * depending on a raw identifier
 */
public class LocationFactory {

    protected static LocationFactory locationFactory;
    protected Logger logger;

    protected LocationFactory() {
        logger = Logger.getLogger(this.getClass());
    }

    /**
     * returns an Instance of LocationFactory (singleton)
     * 
     * @return an Instance of LocationFactory (singleton)
     */
    public static LocationFactory getInstance() {
        // Created on first use, not at class load.
        if (locationFactory == null) {
            locationFactory = new LocationFactory();
        }
        return locationFactory;
    }

    /**
     * Returns an new instance of {@link ILocation} for the given location
     * 
     * @param location
     *            a raw location
     * @return a new instance {@link ILocation}
     */
    public ILocation getLocation(String location) {
        // Stays null when a URL location cannot be parsed, so callers must check the result.
        ILocation l = null;

        // URL location (http, https, file ...), as URLLocation.getRawLocation writes it
        if (location.contains("://")) {
            try {
                URL url = new URL(location);
                URLLocation urlLocation = new URLLocation();
                urlLocation.setUrl(url);
                l = urlLocation;
            } catch (MalformedURLException e) {
                logger.error("cannot parse URL: " + location, e);
            }
        }
        // default location
        else {
            FileLocation fileLocation = new FileLocation();
            fileLocation.setFile(new File(location));
            l = fileLocation;
        }
        return l;
    }
}
