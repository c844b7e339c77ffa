package com.velnenor.hostapp.xer10.shortcut;

import java.util.EnumSet;

/**
 * Implementation of the {@link SingleCommandProvider} that returns all values of
 * {@link SingleCommand} from the {@link SingleCommandProvider#getSingleCommands()} method.
 */
public class SingleCommandProviderImpl implements SingleCommandProvider {

  @Override
  public EnumSet<SingleCommand> getSingleCommands() {
    // A fresh mutable set with every constant on each call, so one caller's edits never affect
    // later calls.
    return EnumSet.allOf(SingleCommand.class);
  }
}
