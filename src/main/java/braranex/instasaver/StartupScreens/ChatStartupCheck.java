package braranex.instasaver.StartupScreens;

/** Page 1 of the startup screens: chats are saved from notifications. */
public class ChatStartupCheck extends StartupCheck {
    public ChatStartupCheck() {
        super("Chat_Check");
    }
}
