package net.dalnovan.ffmpeg_controller;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for making command line statements. Use the {@link #add(String...)} to add in a command.
 */
class CommandBuilder {

    private final List<String> mCommands = new ArrayList<>();

    /**
     * Constructor for command Builder.
     */
    public CommandBuilder() { /* Empty */ }

    /**
     * Method to add commands to be included as command line inputs to a process when
     * {@link #toArray()} is called. When inputting commands order does matter.
     *
     * @param commands the commands in String format
     * @return CommandBuilder
     */
    public CommandBuilder add(final String... commands) {
        // Arguments are appended in call order and duplicates are kept, because ffmpeg option
        // order matters.
        for (String command : commands) {
            mCommands.add(command);
        }
        return this;
    }

    /**
     * Method to add all of the commands which were added by {@link #add(String...)} to be added
     * into an array so it can be given to a {@link Process}.
     *
     * @return the commands in a String array to be passes to a {@link Process}
     */
    public String[] toArray() {
        // Returns a new array on each call. Later add() calls do not change arrays already
        // returned.
        return mCommands.toArray(new String[mCommands.size()]);
    }
}
