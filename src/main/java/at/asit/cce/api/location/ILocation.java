package at.asit.cce.api.location;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Interface to handle locations transparent
 */
public interface ILocation {

    /**
     * @return a inputstream to the location
     */
    public InputStream getInputStream();

    /**
     * May return null, for example for locations that cannot be written to.
     */
    public OutputStream getOutputStream();

    /**
     * @return a string, which represents the location
     */
    public String getRawLocation();
    
    /**
     * @return true if the location exists
     */
    public boolean exists();


    /**
     * Prepares the location so it can be written to; may do nothing.
     */
    public void init();
}
