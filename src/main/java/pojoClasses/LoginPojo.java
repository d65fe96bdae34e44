package pojoClasses;

/**
 * The login answer: msg and the member's record, as in the registration answer.
 */
public class LoginPojo extends RegLoginPojo {
}
