package pojoClasses;

/**
 * An answer that carries only msg, as in the registration answer.
 */
public class RespSendMessagePojo extends RegistrationPojo {
}
