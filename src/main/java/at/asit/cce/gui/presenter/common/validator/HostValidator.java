/*
 * Accepts a host name made of ASCII letters, digits, dots and hyphens that neither starts nor ends
 * with a dot or hyphen and never has two of them in a row.
 */
package at.asit.cce.gui.presenter.common.validator;

import at.asit.cce.gui.language.Messages;

/**
 * Validator for Hostnames.
 */
public class HostValidator implements InputValidator
{
  /**
   * Constructor.
   */
  public HostValidator ()
  {

  }

  @Override
  public boolean checkInput (String text)
  {
    if ("".equals (text)) { //$NON-NLS-1$
      return false;
    }
    boolean matches = false;
    String regExp = "[0-9a-zA-Z\\Q.\\E\\Q-\\E]*"; //$NON-NLS-1$
    matches = text.matches (regExp);
    if (!matches)
    {
      return false;
    }
    // Rejects a leading separator, for example "-host" or ".host".
    regExp = "[\\Q.\\E\\Q-\\E]+.*"; //$NON-NLS-1$
    matches = text.matches (regExp);
    if (matches)
    {
      return false;
    }
    regExp = ".*[\\Q.\\E\\Q-\\E]+"; //$NON-NLS-1$
    matches = text.matches (regExp);
    if (matches)
    {
      return false;
    }
    // Rejects adjacent separators, for example "a..b" or "a.-b".
    regExp = ".*[\\Q.\\E\\Q-\\E]{2,}.*"; //$NON-NLS-1$
    matches = text.matches (regExp);
    if (matches)
    {
      return false;
    }
    return true;
  }

  @Override
  public String getDescription ()
  {
    return Messages.HostValidator_0; 
  }
}
