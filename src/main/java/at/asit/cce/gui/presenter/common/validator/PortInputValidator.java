/*
 * Accepts a decimal port number from 1 to 65535.
 */
package at.asit.cce.gui.presenter.common.validator;

import at.asit.cce.gui.language.Messages;

/**
 * Validator class for any PORT inputs (range ]0..65536[).
 */
public class PortInputValidator implements InputValidator
{
  @Override
  public boolean checkInput (String text)
  {
    try
    {
      Integer port = new Integer (text);
      int intPort = port.intValue ();
      // For example "0" and "65536" fail and "65535" passes; non-numeric or null text throws
      // NumberFormatException, which is caught below.
      if (intPort <= 0 || intPort >= 65536)
      {
        return false;
      }
    }
    catch (Exception ex)
    {
      return false;
    }
    return true;
  }

  @Override
  public String getDescription ()
  {
    return Messages.PortInputValidator_0; 
  }
}
