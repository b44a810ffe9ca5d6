package welralio.com.liuxuego;

/**
 * One class type of a consultant, read by Gson from an element of the "class_type" array:
 * {"type": ..., "fee": ...}.
 */
public class Class_Type_Data {

    private String type;
    private String fee;

    public String getType() {
        return type;
    }

    public String getFee() {
        return fee;
    }
}
