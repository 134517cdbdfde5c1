/*
 * Describes one DTO field by name, position, type and domain, with get and set on a CARLDTO.
 */
package com.zallevia.touch.dto;

public interface DTOField {

	public String name();

	public int ordinal();

	public void set(CARLDTO bean, Object value);

	public Object get(CARLDTO bean);

	public Class<?> getType();

	public String getSubTypeName();

	public FieldType getDomain();

}
