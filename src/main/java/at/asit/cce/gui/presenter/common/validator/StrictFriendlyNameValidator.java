package at.asit.cce.gui.presenter.common.validator;

import at.asit.cce.gui.language.Messages;

/**
 * Validator class for any FriendlyName compliant inputs, e.g. check an inputfield
 * if it contains only pure ASCII letters, digits, dots, hyphens and single inner whitespace.
 */
public class StrictFriendlyNameValidator implements InputValidator
{
  boolean germanCharacters;

  /**
   * Constructor.
   * 
   * @param germanCharacters
   *          true if German characters are allowed
   */
  public StrictFriendlyNameValidator (boolean germanCharacters)
  {
    this.germanCharacters = germanCharacters;
  }

  /**
   * Allows ASCII letters, digits, dots, hyphens and whitespace, with no leading, trailing or
   * doubled whitespace: "my cert" passes, " my cert" and "my  cert" fail.
   */
  @Override
  public boolean checkInput (String text)
  {
    if ("".equals (text)) { //$NON-NLS-1$
      return false;
    }
    boolean matches = false;
    String regExp = "[0-9a-zA-Z\\Q.\\E\\Q-\\E\\s]+"; //$NON-NLS-1$
    matches = text.matches (regExp);
    if (!matches)
    {
      return false;
    }
    regExp = "[\\s].*"; //$NON-NLS-1$
    if (text.matches (regExp))
    {
      return false;
    }
    regExp = ".*[\\s]"; //$NON-NLS-1$
    if (text.matches (regExp))
    {
      return false;
    }
    regExp = ".*[\\s]{2,}.*"; //$NON-NLS-1$
    if (text.matches (regExp))
    {
      return false;
    }
    return true;
  }

  @Override
  public String getDescription ()
  {
    return Messages.StrictFriendlyNameValidator_0; 
  }
}
