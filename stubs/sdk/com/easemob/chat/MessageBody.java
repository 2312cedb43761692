// Stand-in for the Easemob chat SDK (com.easemob): the body of a message, a text or a file.
package com.easemob.chat;

public abstract class MessageBody {
}
