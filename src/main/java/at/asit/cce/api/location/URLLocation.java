package at.asit.cce.api.location;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.log4j.Logger;

/**
 * This class represents a remote location
 */
public class URLLocation implements ILocation {

    protected URL url;
    protected URLConnection urlConnection;
    protected Logger logger;
    protected InputStream inputStream;

    /**
     * Default Constructor
     */
    public URLLocation() {
        this.logger = Logger.getLogger(this.getClass());
    }

    /**
     * @return the url
     */
    public URL getUrl() {
        return url;
    }

    /**
     * sets a the url of this location and opens the connection to the url
     * 
     * @param url
     *            the url to set
     */
    public void setUrl(URL url) {
        // Drops any stream cached for the previous URL so exists() and getInputStream() read from
        // the new one.
        this.inputStream = null;
        this.url = url;
        try {
            // openConnection only builds the connection object; the network is first touched by
            // getInputStream().
            this.urlConnection = url.openConnection();
            SSLContext sslContext;
            sslContext = SSLContext.getInstance("TLS");
            // default trust managers validate the server certificate
            sslContext.init(null, null, null);
            // The custom socket factory only applies to HTTPS; plain HTTP connections are used as
            // they are.
            if (urlConnection instanceof HttpsURLConnection) {
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) urlConnection;
                httpsURLConnection.setSSLSocketFactory(sslContext.getSocketFactory());
            }
        } catch (IOException e) {
            // Failures are only logged, so the connection may be missing afterwards.
            logger.error("cannot create urlconnection for: " + this.getRawLocation(), e);
        } catch (NoSuchAlgorithmException e) {
            logger.error("cannot create urlconnection for: " + this.getRawLocation(), e);
        } catch (KeyManagementException e) {
            logger.error("cannot create urlconnection for: " + this.getRawLocation(), e);
        }
    }

    /**
     * Checks existence by opening the stream and keeping it, so a later getInputStream() returns
     * that same stream rather than a fresh one.
     */
    @Override
    public boolean exists() {
        if (inputStream != null) {
            return true;
        }
        inputStream = getInputStream();
        if (inputStream != null) {
            return true;
        }
        return false;
    }


    /**
     * Returns an inputstream to the URL
     * 
     * @return an inputstream to the url
     */
    @Override
    public InputStream getInputStream() {
        // The stream is opened once and cached; after it has been read, calling again returns the
        // same consumed stream.
        if (inputStream != null) {
            return inputStream;
        }
        try {
            inputStream = urlConnection.getInputStream();
        } catch (IOException e) {
            logger.error("cannot get inputstream for url: " + this.getRawLocation(), e);
        }
        return inputStream;
    }


    /**
     * Remote locations are read-only here; callers get null.
     */
    @Override
    public OutputStream getOutputStream() {
        // not supported

        return null;
    }

    /**
     * @return the string representation of the url
     */
    @Override
    public String getRawLocation() {
        // Built from protocol, host, port and path only; query and fragment are dropped. The port
        // is left out when the URL names none.
        return url.getProtocol() + "://" + url.getHost() + (url.getPort() == -1 ? "" : ":" + url.getPort()) + url.getPath();
    }

    /**
     * A remote location needs no preparation before use.
     */
    @Override
    public void init() {
        // nothing to do
    }

}
