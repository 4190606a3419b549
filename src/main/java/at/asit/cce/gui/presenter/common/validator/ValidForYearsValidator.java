package at.asit.cce.gui.presenter.common.validator;

import at.asit.cce.gui.language.Messages;

/**
 * Validator for a input which is related to ValidForYears values for (certificate) configurations.
 */
public class ValidForYearsValidator implements InputValidator
{
  /**
   * Accepts whole numbers 1 to 10. Text that does not parse, including null, returns false.
   */
  @Override
  public boolean checkInput (String text)
  {
    try
    {
      Integer number = new Integer (text);
      if (number.intValue () <= 0 || number.intValue () >= 11)
      {
        return false;
      }
      return true;
    }
    catch (Exception ex)
    {
      return false;
    }
  }

  @Override
  public String getDescription ()
  {
    return Messages.ValidForYearsValidator_0; 
  }
}
