/*
 * Checks the input against a character whitelist, then lets java.net.URL parse it; getDescription
 * reports the last checked input.
 */
package at.asit.cce.gui.presenter.common.validator;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Validator for URL.
 */
public class URLValidator implements InputValidator
{

  /**
   * Set on every checkInput call so getDescription can name that input.
   */
  protected String text;

  /**
   * Constructor.
   */
  public URLValidator ()
  {

  }

  @Override
  public boolean checkInput (String input)
  {
    try
    {
      text = input;
      String regExp = "[/#:_0-9a-zA-Z\\Q.\\E\\Q-\\E\\s\\Q+\\E]+"; //$NON-NLS-1$
      boolean matches = input.matches (regExp);
      if (!matches)
      {
        return false;
      }
      // Throws MalformedURLException for text without a known protocol, such as "host/path".
      new URL (input);
      return true;
    }
    catch (MalformedURLException mue)
    {
      return false;
    }

  }

  @Override
  public String getDescription ()
  {
    return "The URL: "+text+" is not valid!"; //$NON-NLS-1$ //$NON-NLS-2$
  }
}
