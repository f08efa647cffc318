package raltenex.yc.com.pingdingshanui.gsonbean;

/**
 * A reply of the card platform; the client reads only its content, whose class each reply bean
 * names.
 */
public class ReplyBean<C> {
    private C content;

    public C getContent() {
        return content;
    }
}
