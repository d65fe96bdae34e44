package pojoClasses;

/**
 * An answer that carries only msg, as in the registration answer.
 */
public class UpdateLikePojo extends RegistrationPojo {
}
