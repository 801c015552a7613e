/*
 * Builds a password change form in which two binders validate the fields with no bean behind them.
 * commit runs both, and the callback gets the new password only when both pass. The confirm field
 * carries two validators: the 3 to 20 length rule and an equality check against the new-password
 * field, which SamePwdValidator reads through the enclosing form.
 */
package com.eldanex.vaadin;

import com.vaadin.data.Binder;
import com.vaadin.data.ValidationResult;
import com.vaadin.data.ValueContext;
import com.vaadin.data.validator.AbstractValidator;
import com.vaadin.data.validator.StringLengthValidator;
import com.vaadin.ui.Button;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Notification;
import com.vaadin.ui.PasswordField;

/**
 * Two password fields and a CHANGE button; on click the new password goes to the supplied
 * IChangePassword callback once both fields pass their validators.
 */
public class ChangePasswordForm extends FormLayout {

  /**
   * Callback that performs the change; whatever it throws is caught in commit and shown as an
   * error notification.
   */
  public interface IChangePassword {

    public void change(String password) throws Exception;
  }

  PasswordField newPasswordField = new PasswordField("New password");
  PasswordField confirmPasswordField = new PasswordField("Enter new password again");
  private HorizontalLayout buttonLayout = new HorizontalLayout();
  private IChangePassword changePassword = null;
  private Binder<ChangePasswordForm> binderNew = new Binder<>();
  private Binder<ChangePasswordForm> binderConfirm = new Binder<>();

  public ChangePasswordForm(IChangePassword chPwd) {
    changePassword = chPwd;
    setStyleName("g-changepasswordform");
    // The button row is added first, so the CHANGE button sits above the two password fields.
    addComponent(buttonLayout);
    newPasswordField.setRequiredIndicatorVisible(true);
    confirmPasswordField.setRequiredIndicatorVisible(true);
    addComponent(newPasswordField);
    addComponent(confirmPasswordField);

    Binder.BindingBuilder<ChangePasswordForm, String> bindNewPwd = binderNew.forField(newPasswordField);

    bindNewPwd.withValidator(new StringLengthValidator(
      "Password length must be between 3 and 20 characters", 3, 20));
    // The setter does nothing and no bean is ever set, so this binding exists only to run the
    // length validator on the field.
    bindNewPwd.bind(form -> form.newPasswordField.getValue(), (form, password) -> { });

    Binder.BindingBuilder<ChangePasswordForm, String> bindConfirmPwd = binderConfirm.forField(confirmPasswordField);

    bindConfirmPwd.withValidator(new StringLengthValidator(
      "Password length must be between 3 and 20 characters", 3, 20));

    // Checked in addition to the length rule, so the confirmation must have 3 to 20 characters and
    // also equal the new password.
    SamePwdValidator samePwdValidator = new SamePwdValidator();
    bindConfirmPwd.withValidator(samePwdValidator);
    bindConfirmPwd.bind(form -> form.confirmPasswordField.getValue(), (form, password) -> { });

    Button btnChange = new Button("CHANGE", new Button.ClickListener() {
      public void buttonClick(Button.ClickEvent event) {
        try {
          commit();
        } catch (Exception e) {
          // Anything commit still throws is shown as a plain notification with the exception's
          // message.
          Notification.show("Update failed because " + e.getMessage());
        }
      }
    });
    buttonLayout.addComponent(btnChange);
  }

  /**
   * Validates both fields, whose messages show on the fields; only when both pass, clears any
   * earlier component error, then hands the new password to the callback; a failure becomes an
   * error notification instead of propagating.
   */
  public void commit() throws Exception {
    // The non-short-circuit | runs both validations, so errors appear on both fields at once; ||
    // would skip the confirm field whenever the new password fails.
    if (!binderNew.validate().isOk() | !binderConfirm.validate().isOk()) {
      return;
    }
    try {
      ChangePasswordForm.this.setComponentError(null);
      changePassword.change(newPasswordField.getValue().toString());
      Notification.show("Password Changed");
    } catch (Exception e) {
      Notification.show("Failed to change password:" + e.getMessage(), Notification.Type.ERROR_MESSAGE);
    }
  }

  @SuppressWarnings("serial")
  class SamePwdValidator extends AbstractValidator {

    private ChangePasswordForm form;

    public SamePwdValidator() {
      super("New passwords do not match");
      this.form = ChangePasswordForm.this;
    }

    public ValidationResult apply(Object value, ValueContext context) {
      // Exact, case-sensitive comparison of the current field values: "abc1" against "abc1 " fails
      // because of the trailing space.
      if (form.newPasswordField.getValue().equals(form.confirmPasswordField.getValue())) {
        return ValidationResult.ok();
      } else {
        return ValidationResult.error("Passwords do not match");
      }
    }

    public Object apply(Object value, Object dataFormat) {
      boolean isValid = form.newPasswordField.getValue()
        .equals(form.confirmPasswordField.getValue());
      return isValid ? Boolean.TRUE : Boolean.FALSE;
    }
  }
}
