/*
 * Reply type for calls whose answer carries only the inherited BaseData fields.
 */
package com.smart.ezlife.data.model;

public class EmptyData extends BaseData {
}
