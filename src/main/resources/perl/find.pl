# find.pl string regex: prints true when the regex matches somewhere in the string, else false
my ($str, $regex) = @ARGV;
print(($str =~ /$regex/) ? "true" : "false");
