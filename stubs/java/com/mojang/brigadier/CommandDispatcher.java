// Stand-in for Brigadier's CommandDispatcher (host stub for the GTOEX build): a command tree that parses and runs input.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, s -> true, null);

    // Nodes of a name already registered are merged into the existing node.
    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        root.addChild(command.build());
        return root.getChild(command.getLiteral());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = parseChildren(root, reader, source, arguments);
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    // Walks from node (whose text is already read) to the end of the input; literals are tried
    // before arguments, nodes whose requirement fails for the source count as absent.
    private CommandNode<S> parseChildren(CommandNode<S> node, StringReader reader, S source,
                                         Map<String, Object> arguments) throws CommandSyntaxException {
        if (!reader.canRead()) {
            if (node.getCommand() == null) {
                throw reader.error("Unknown or incomplete command");
            }
            return node;
        }
        if (node != root) {
            if (reader.peek() != ' ') {
                throw reader.error("Expected whitespace to end one argument, but found trailing data");
            }
            reader.skip();
            if (!reader.canRead()) {
                throw reader.error("Incorrect argument for command");
            }
        }
        int start = reader.getCursor();
        List<CommandNode<S>> candidates = new ArrayList<>(node.getChildren());
        // Unlike Brigadier, where a literal matching the next word hides all argument siblings, an
        // argument here is still tried when the literal's branch fails.
        candidates.sort(Comparator.comparing(c -> !c.isLiteral()));
        CommandSyntaxException error = null;
        for (CommandNode<S> child : candidates) {
            if (!child.canUse(source)) {
                continue;
            }
            reader.setCursor(start);
            Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
            try {
                if (!child.parse(reader, childArguments)) {
                    continue;
                }
                // The first child whose whole remaining path parses wins, whereas Brigadier keeps
                // every successful parse and picks the best of them.
                CommandNode<S> end = parseChildren(child, reader, source, childArguments);
                arguments.putAll(childArguments);
                return end;
            } catch (CommandSyntaxException e) {
                if (error == null) {
                    error = e;
                }
            }
        }
        if (error != null) {
            throw error;
        }
        reader.setCursor(start);
        throw reader.error(node == root ? "Unknown or incomplete command" : "Incorrect argument for command");
    }
}
