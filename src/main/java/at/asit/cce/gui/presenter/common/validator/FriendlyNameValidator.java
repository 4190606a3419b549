package at.asit.cce.gui.presenter.common.validator;

import at.asit.cce.gui.language.Messages;
import at.asit.cce.util.Utils;

/**
 * Validates simple Friendly-Names (German characters can be allowed/disallowed).
 */
public class FriendlyNameValidator implements InputValidator
{
  boolean germanCharacters;

  /**
   * Constructor.
   * 
   * @param germanCharacters
   *          true for German characters are allowed
   */
  public FriendlyNameValidator (boolean germanCharacters)
  {
    this.germanCharacters = germanCharacters;
  }

  /**
   * Only the empty string is rejected; every other text returns true whatever the germanCharacters
   * setting.
   */
  @Override
  public boolean checkInput (String text)
  {
    if ("".equals (text)) { //$NON-NLS-1$
      return false;
    }
    if (germanCharacters)
    {
      text = Utils.gedRidOfGermanCharacters (text);
    }
    return true;
  }

  @Override
  public String getDescription ()
  {
    return Messages.FriendlyNameValidator_0; 
  }
}
