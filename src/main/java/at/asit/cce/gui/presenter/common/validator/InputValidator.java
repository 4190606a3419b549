package at.asit.cce.gui.presenter.common.validator;

/**
 * Basic interface to check a text input.
 * Implementers of this interface validate
 * the input text if it's a valid input for a specific context.
 */
public interface InputValidator
{
  /**
   * To check if the input String is valid.
   * @param input the text to check
   * @return returns true if the string is valid. 
   */
  public boolean checkInput(String input);
  /**
   * Getter for a descriptive error message for displaying the error message.
   * @return the validation error
   */
  public String getDescription();
}
