package app.messages;

/**
 * What a message is: a plain message, or a state message (type code "SM").
 */
public enum MessageKind
{
    MESSAGE,
    STATE;
}
