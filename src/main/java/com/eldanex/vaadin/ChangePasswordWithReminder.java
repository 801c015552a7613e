package com.eldanex.vaadin;

import com.eldanex.common.user.IUserInfo;
import com.vaadin.data.Binder;
import com.vaadin.data.validator.StringLengthValidator;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.TextField;

import java.util.Collection;
import java.util.LinkedList;

/**
 * Adds a reminder question and answer to the password form; commit still sends only the new
 * password to the callback, once it also has 4 to 32 characters.
 */
public class ChangePasswordWithReminder extends ChangePasswordForm {

  private ComboBox reminderQuestion;
  private TextField reminderAnswer = new TextField("Enter reminder answer");
  private Binder<ChangePasswordForm> binder = new Binder<>();

  public ChangePasswordWithReminder(IWebApp app, IChangePassword chPwd) {
    super(chPwd);
    Collection<String> questions = new LinkedList<>();
    // Copies the shared question list so the combo box gets its own collection.
    for (String question : IUserInfo.REMINDERQUESTIONS) {
      questions.add(question);
    }
    reminderQuestion = new ComboBox("Select reminder question", questions);
    addComponent(reminderQuestion);
    addComponent(reminderAnswer);
    reminderQuestion.setRequiredIndicatorVisible(true);
    reminderAnswer.setRequiredIndicatorVisible(true);

    Binder.BindingBuilder<ChangePasswordForm, String> bindNewPwd = binder.forField(newPasswordField);

    bindNewPwd.withValidator(new StringLengthValidator(
      "Answer must be between 4 and 32 characters", 4, 32));
    bindNewPwd.bind(form -> newPasswordField.getValue(), (form, password) -> { });

    // All four inputs share one fixed width so they line up in the form.
    String width = "300px";
    newPasswordField.setWidth(width);
    confirmPasswordField.setWidth(width);
    reminderQuestion.setWidth(width);
    reminderAnswer.setWidth(width);

  }

  /**
   * Hands on the new password only once it passes this form's validator too.
   */
  @Override
  public void commit() throws Exception {
    if (binder.validate().isOk()) {
      super.commit();
    }
  }

  /**
   * Throws if no question is selected, since the combo box value is null then.
   */
  public String getReminderQuestion() {
    return reminderQuestion.getValue().toString();
  }

  public String getReminderAnswer() {
    return reminderAnswer.getValue().toString();

  }

}
