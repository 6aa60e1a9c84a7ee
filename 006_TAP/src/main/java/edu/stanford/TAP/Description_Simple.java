/*
 * Parses a compact text form "arc target; arc (nested); arc" into a Description. Each clause is an
 * arc word followed by an optional plain target, a parenthesised sub-description that is parsed
 * recursively, or nothing. For example "a b; c (d e); f" yields a→"b", c→Description{d→"e"} and
 * f→null.
 */
package edu.stanford.TAP;

public class Description_Simple
{
  public static Description Parse(String s)
  {
    Description desc = new Description(null);

    while (true) {
      s = s.trim();

      if (s.length() == 0) {
        break;
      }

      int i = 0;

      // The arc runs up to the first whitespace, so arc names cannot contain spaces.
      while ((i < s.length()) && !Character.isWhitespace(s.charAt(i)))
        ++i;

      String rest = s.substring(i);
      String arc = s.substring(0, i);

      rest = rest.trim();

      // An empty remainder or one that starts with ';' means the arc has no target and gets null.
      if ((rest.length() > 0) && (rest.charAt(0) != ';')) {
        if (rest.charAt(0) == '(') {
          rest = rest.substring(1);
          i = 0;

          // Depth counting lets nested parentheses pass through. For "(d (x y)); f", i stops at
          // the second ')', and "d (x y)" is parsed recursively.
          int depth = 1;

          // find the matching closing parenthesis
          while (i < rest.length()) {
            if (rest.charAt(i) == '(')
              ++depth;
            else if (rest.charAt(i) == ')') {
              --depth;
              if (depth == 0)
                break;

            }
            ++i;
          }

          Description res2 = Parse(rest.substring(0, i));
          // With no matching ')', i equals the length: the whole remainder became the nested text,
          // and nothing is left to skip.
          rest = rest.substring((i < rest.length()) ? i + 1 : i);
          desc.AddArcTarget(arc, res2);
        } else {
          i = 0;

          // A plain target runs up to the next ';' and is not right-trimmed, so "a b ; c" gives
          // the target "b " with its trailing space.
          while ((i < rest.length()) && (rest.charAt(i) != ';'))
            ++i;

          String target = rest.substring(0, i);
          rest = rest.substring(i);
          desc.AddArcTarget(arc, target);
        }
      } else {
        desc.AddArcTarget(arc, null);
      }

      rest = rest.trim();

      // Parsing stops quietly at the first clause not followed by ';', so any text after a nested
      // ')' that is not ';' is dropped.
      if ((rest.length() < 1) || (rest.charAt(0) != ';')) {
        break;
      }

      rest = rest.substring(1);

      s = rest;
    }

    return desc;
  }
}
