package sdk.message.core.internal.model;

import lombok.AllArgsConstructor;

/** A member's details as setMember sends them (name, sex, birth date, mobile, email, address). */
@AllArgsConstructor
public class MemberInfo {
    /**
     * Constructor arguments follow this order; all are Strings, so a swap still compiles.
     */
    private final String memberId;
    private final String nm;
    private final String sex;
    private final String bd;
    private final String mp;
    private final String em;
    private final String ad;
}
