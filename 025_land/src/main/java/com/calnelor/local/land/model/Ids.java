/*
 * A Lombok data holder that wraps a list of identifiers of any type.
 */
package com.calnelor.local.land.model;

import java.util.List;

import lombok.Data;

@Data
public class Ids<T> {

  private List<T> ids;
}
